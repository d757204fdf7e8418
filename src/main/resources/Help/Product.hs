<?xml version="1.0" encoding="ISO-8859-1"?>
<helpset version="2.0">
  <title>Fractal Image Explorer Help</title>
  <maps>
    <homeID>product.index</homeID>
    <mapref location="Map.jhm"/>
  </maps>
</helpset>
